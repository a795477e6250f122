/*
 * Click callback that passes a position together with a string type.
 */
package app.post.mstoo.interfaces;

public interface OnItemClickListener2 {
    void onItemClick(int pos,String type);
}

/*
 * Click callback that reports only the adapter position of the clicked item.
 */
package app.post.mstoo.interfaces;

public interface OnItemClickListener {
    void onItemClick(int position);
}

/*
 * Serializable wrapper around one int image id, fixed at construction and read back through
 * getImageID.
 */
package app.post.mstoo.models;

import java.io.Serializable;

public class IntroItems implements Serializable {

    private int imageID = 0;


    public IntroItems(int imageID) {
        this.imageID = imageID;
    }


    public int getImageID() {
        return imageID;
    }
}

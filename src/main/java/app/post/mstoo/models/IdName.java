/*
 * Serializable pair of strings, Name and SName, with plain getters and setters; both stay null
 * until set.
 */
package app.post.mstoo.models;

import java.io.Serializable;

public class IdName implements Serializable {

    private String Name;
    private String SName;


    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getSName() {
        return SName;
    }

    public void setSName(String sName) {
        this.SName = sName;
    }

}

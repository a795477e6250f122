package app.post.mstoo.models;

/**
 * One entry of CategoryModel's subCat_data. check is set on the device only.
 */
public class SubCategoryModel {
    String id;
    String icon;
    String sub_category_name;
    boolean check;

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getSub_category_name() {
        return sub_category_name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

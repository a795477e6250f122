package app.post.mstoo.models;

import java.util.ArrayList;

/**
 * One category of MainResponse's getCategoriesResponse, with its sub-categories. check is set on
 * the device only.
 */
public class CategoryModel {
    String id;
    String icon;
    String Category_Name;
    ArrayList<SubCategoryModel> subCat_data;
    boolean check;

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategory_Name() {
        return Category_Name;
    }

    public ArrayList<SubCategoryModel> getSubCat_data() {
        return subCat_data;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

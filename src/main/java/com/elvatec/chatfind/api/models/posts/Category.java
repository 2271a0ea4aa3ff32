/*
 * Models a category in a hierarchy of three levels named by CategoryType, each linking to its
 * parent through parentCategoryId. It also carries a count, a name, a discounts array and a
 * documentId. Code can start from the no-arg constructor and fill fields through setters, and
 * equality and hashing depend on categoryId alone.
 */
package com.elvatec.chatfind.api.models.posts;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {
    @SerializedName("categoryid")
    String categoryId;
    @SerializedName("categorycount")
    int categoryCount;
    @SerializedName("categoryname")
    String categoryName;
    @SerializedName("parentcategoryid")
    String parentCategoryId;
    /**
     * Gson matches enum values by constant name, so the JSON must hold "CATEGORY", "SUBCATEGORY"
     * or "FURTHERSUBCATEGORY"; any other string is read as null.
     */
    @SerializedName("categorytype")
    CategoryType categoryType;

    String documentId;

    @SerializedName("discountslist")
    DiscountsList[] discountslist;

    public enum CategoryType {
        CATEGORY,
        SUBCATEGORY,
        FURTHERSUBCATEGORY
    }

    /**
     * Lets Gson or callers create an empty Category and then fill it in through the setters.
     */
    public Category(){}

    public Category(String categoryId, int categoryCount,
                    String categoryName, String parentCategoryId, CategoryType categoryType, String documentId, DiscountsList[] discountslist){
        this.categoryId = categoryId;
        this.categoryCount = categoryCount;
        this.categoryName = categoryName;
        this.parentCategoryId = parentCategoryId;
        this.categoryType = categoryType;
        this.documentId = documentId;
        this.discountslist = discountslist;
    }

    public void setCategoryId(String categoryId){
        this.categoryId = categoryId;
    }

    public void setCategoryCount(int categoryCount){
        this.categoryCount = categoryCount;
    }

    public void setCategoryName(String categoryName){
        this.categoryName = categoryName;
    }

    public void setParentCategoryId(String parentCategoryId){
        this.parentCategoryId = parentCategoryId;
    }

    public void setDiscountsList(DiscountsList[] discountslist){
        this.discountslist = discountslist;
    }

    public void setCategoryType(CategoryType categoryType) {
        this.categoryType = categoryType;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public DiscountsList[] getDiscountsList(){
        return discountslist;
    }

    public String getCategoryId(){
        return categoryId;
    }

    public int getCategoryCount(){
        return categoryCount;
    }

    public String getCategoryName(){
        return categoryName;
    }

    public String getParentCategoryId(){
        return parentCategoryId;
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public String getDocumentId() {
        return documentId;
    }

    /**
     * Equality depends only on categoryId; two null categoryIds are equal. hashCode is derived
     * from categoryId, so equal categories hash the same.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof returns false for null and for other types. Name, count, parent, type and
        // discounts are all ignored, so two categories with id "a" are equal even if their names
        // differ.
        if (obj instanceof Category) {
            Category category = (Category) obj;
            String id = this.getCategoryId();
            return id == null ? category.getCategoryId() == null : id.equals(category.getCategoryId());
        } else {
            return false;
        }
    }

    /**
     * A non-null id returns String.hashCode; for example, "a" gives 97.
     */
    @Override
    public int hashCode() {
        String id = getCategoryId();
        return id == null ? 0 : id.hashCode();
    }
}

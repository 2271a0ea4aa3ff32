/*
 * Parcelable holder of a postable account's id, name, image, type and category, so it can be
 * passed between Android components inside an Intent or Bundle.
 */
package com.elvatec.chatfind.adapters;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An account a post can be made as: the own profile (type 0) or one of the user's workplaces
 * (type 1).
 */
public class Entity implements Parcelable {

    String entityId;
    String entityName;
    String entityImage;
    int entityType;
    String category;

    public Entity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: three strings, the int
     * type, then category. Changing one side without the other scrambles the fields.
     */
    public Entity(Parcel in) {
        entityId = in.readString();
        entityName = in.readString();
        entityImage = in.readString();
        entityType = in.readInt();
        category = in.readString();
    }

    /**
     * Required by Parcelable. The framework calls createFromParcel to rebuild an Entity and
     * newArray to size arrays of them.
     */
    public static final Creator<Entity> CREATOR = new Creator<Entity>() {
        @Override
        public Entity createFromParcel(Parcel in) {
            return new Entity(in);
        }

        @Override
        public Entity[] newArray(int size) {
            return new Entity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(entityId);
        dest.writeString(entityName);
        dest.writeString(entityImage);
        dest.writeInt(entityType);
        dest.writeString(category);
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityImage() {
        return entityImage;
    }

    public void setEntityImage(String entityImage) {
        this.entityImage = entityImage;
    }

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}

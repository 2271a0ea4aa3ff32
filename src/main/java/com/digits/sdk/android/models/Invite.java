/*
 * An invite record that Gson fills from JSON using the SerializedName keys, and that is passed
 * between Android components as a Parcelable. After parsing, postProcess makes sure the invitee
 * phone number starts with "+". The Parcel constructor reads fields in the same order that
 * writeToParcel writes them: the inviter id as a nullable value, then the phone string, then the
 * status ordinal, with -1 standing for null.
 */
package com.digits.sdk.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.digits.sdk.android.internal.PostProcessingTypeAdapterFactory;
import com.google.gson.annotations.SerializedName;

/**
 * Class represents an invite object of the user
 */
public class Invite implements Parcelable, PostProcessingTypeAdapterFactory.PostProcessable {

    @SerializedName("inviter_id")
    public final Long inviterId;

    @SerializedName("invite_phone")
    public String normalizedInviteePhone;

    @SerializedName("invite_status")
    public final Status inviteStatus;

    public Invite(Long inviterId, String normalizedInviteePhone, Status status) {
        this.inviterId = inviterId;
        this.normalizedInviteePhone = normalizedInviteePhone;
        this.inviteStatus = status;
    }

    protected Invite(Parcel in) {
        this.inviterId = (Long) in.readValue(Long.class.getClassLoader());
        this.normalizedInviteePhone = in.readString();
        int tmpInviteStatus = in.readInt();
        // The stored int indexes into Status.values(), so 1 becomes CONVERTED and -1 becomes null.
        // Reordering the enum changes what parcelled ordinals decode to.
        this.inviteStatus = tmpInviteStatus == -1 ? null : Status.values()[tmpInviteStatus];
    }

    @Override
    public void postProcess() {
        // This assumes the phone is non-null after parsing. For example, "15551234567" becomes
        // "+15551234567", and "+15551234567" stays as it is.
        if (!normalizedInviteePhone.startsWith("+")) {
            normalizedInviteePhone = "+" + normalizedInviteePhone;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Invite invite = (Invite) o;

        if (inviterId != null ? !inviterId.equals(invite.inviterId) : invite.inviterId != null) {
            return false;
        }
        if (normalizedInviteePhone != null ? !normalizedInviteePhone.equals(invite.normalizedInviteePhone)
                : invite.normalizedInviteePhone != null) {
            return false;
        }

        // Enum constants are singletons, so identity comparison is enough, and it also treats two
        // null statuses as equal.
        return inviteStatus == invite.inviteStatus;

    }

    @Override
    public int hashCode() {
        // The fields match those used by equals, with nulls counting as 0 and a multiplier of 31,
        // so equal invites hash alike.
        int result = inviterId != null ? inviterId.hashCode() : 0;
        result = 31 * result + (normalizedInviteePhone != null ? normalizedInviteePhone.hashCode() : 0);
        result = 31 * result + (inviteStatus != null ? inviteStatus.hashCode() : 0);
        return result;
    }

    public static final Parcelable.Creator<Invite> CREATOR = new Parcelable.Creator<Invite>() {
        public Invite createFromParcel(Parcel source) {
            return new Invite(source);
        }

        public Invite[] newArray(int size) {
            return new Invite[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used rather than writeLong so that a null inviter id survives the round
        // trip.
        dest.writeValue(this.inviterId);
        dest.writeString(this.normalizedInviteePhone);
        dest.writeInt(this.inviteStatus == null ? -1 : this.inviteStatus.ordinal());
    }

    public enum Status {
        /**
         * The JSON strings "Pending" and "Converted" map to these constants.
         */
        @SerializedName("Pending") PENDING,
        @SerializedName("Converted") CONVERTED
    }
}

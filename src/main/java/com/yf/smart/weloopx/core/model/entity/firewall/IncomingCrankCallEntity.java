/*
 * Holds what is known about one unwanted-call number and moves it between the database and the
 * call screens. read() copies one cursor row into the fields, the accessors expose and change
 * them, and toCallRecordEntity() turns the entry into a call record. The entity and its nested
 * Coordinate are Serializable, so the whole object can be passed as one value. coordinate is
 * created together with the entity, so read() can fill in its longitude and latitude in place.
 */
package com.yf.smart.weloopx.core.model.entity.firewall;

import android.database.Cursor;

import java.io.Serializable;

/**
 * A number known for unwanted calls (harassment, scam, ...): what the number service or the
 * harass-number package says about it, as kept in table_crank_call_list. from tells where the row
 * came from (0 marked on this phone, 2 marked and not yet uploaded, others from the server).
 */
public class IncomingCrankCallEntity implements Serializable {

    private int amount;
    private int partner_id;
    private String slogan;
    private String icon;
    private String address;
    /**
     * Created with the entity because read() writes longitude and latitude into this object rather
     * than making a new one; after setCoordinate(null), read() throws a NullPointerException on
     * any cursor that has the longitude or latitude column.
     */
    private Coordinate coordinate = new Coordinate();
    private String tag;
    private String name;
    private int rating;
    private String photo;
    private String number;
    private int type;
    private int from;
    private int isUpload;
    private long date;

    /**
     * Fills this entity from the current row of a table_crank_call_list cursor; columns missing
     * from the cursor leave their fields as they are.
     */
    public void read(Cursor cursor) {
        // getColumnIndex gives -1 for a column the cursor lacks, so each step tests index >= 0
        // before reading. The one index variable is reused for every column, and the order of the
        // steps does not matter because each writes a different field.
        int index = cursor.getColumnIndex("crank_call_amount");
        if (index >= 0) amount = cursor.getInt(index);
        index = cursor.getColumnIndex("crank_call_partner_id");
        if (index >= 0) partner_id = cursor.getInt(index);
        index = cursor.getColumnIndex("crank_call_slogan");
        if (index >= 0) slogan = cursor.getString(index);
        index = cursor.getColumnIndex("crank_call_icon");
        if (index >= 0) icon = cursor.getString(index);
        index = cursor.getColumnIndex("crank_call_address");
        if (index >= 0) address = cursor.getString(index);
        // Longitude and latitude go into the existing coordinate object, so anyone already holding
        // it from getCoordinate() sees the new values.
        index = cursor.getColumnIndex("crank_call_lng");
        if (index >= 0) coordinate.setLng(cursor.getDouble(index));
        index = cursor.getColumnIndex("crank_call_lat");
        if (index >= 0) coordinate.setLat(cursor.getDouble(index));
        index = cursor.getColumnIndex("crank_call_tag");
        if (index >= 0) tag = cursor.getString(index);
        index = cursor.getColumnIndex("crank_call_name");
        if (index >= 0) name = cursor.getString(index);
        index = cursor.getColumnIndex("crank_call_rating");
        if (index >= 0) rating = cursor.getInt(index);
        index = cursor.getColumnIndex("crank_call_photo");
        if (index >= 0) photo = cursor.getString(index);
        index = cursor.getColumnIndex("crank_call_phone_num");
        if (index >= 0) number = cursor.getString(index);
        index = cursor.getColumnIndex("crank_call_type");
        if (index >= 0) type = cursor.getInt(index);
        index = cursor.getColumnIndex("crank_call_from");
        if (index >= 0) from = cursor.getInt(index);
        index = cursor.getColumnIndex("crank_call_is_upload");
        if (index >= 0) isUpload = cursor.getInt(index);
        index = cursor.getColumnIndex("crank_call_date");
        if (index >= 0) date = cursor.getLong(index);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getPartner_id() {
        return partner_id;
    }

    public void setPartner_id(int partner_id) {
        this.partner_id = partner_id;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    /**
     * Replaces the object that read() and getCoordinate() share; the old object no longer receives
     * the cursor's longitude or latitude.
     */
    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * The call record of this number, the reverse of IncomingCallRecordEntity.toCrankCallEntity:
     * number, name and area, with this entry's type as the record's sign type and its date as the
     * call's date.
     */
    public IncomingCallRecordEntity toCallRecordEntity() {
        // Only number, name, address, date and type carry over. Amount, partner, slogan, icon,
        // coordinate, tag, rating, photo, from and the upload flag are not passed on, so an entry
        // with type 3 and rating 50 gives a record with sign type 3 and no rating.
        IncomingCallRecordEntity record = new IncomingCallRecordEntity();
        record.setPhoneNum(number);
        record.setPhoneName(name);
        record.setBelongArea(address);
        record.setIncomingDate(date);
        record.setSignType(type);
        return record;
    }

    /**
     * Must be Serializable because the outer entity is, and it holds a Coordinate in a
     * non-transient field; otherwise serializing an IncomingCrankCallEntity would throw
     * NotSerializableException.
     */
    public static class Coordinate implements Serializable {

        /**
         * Both start at 0.0, and a fresh entity keeps them when the cursor has no crank_call_lng
         * or crank_call_lat column.
         */
        private double lng;
        private double lat;

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }
    }
}

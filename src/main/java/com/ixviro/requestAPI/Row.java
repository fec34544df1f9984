/*
 * Header of one dynamic row: type, title, order, status, id, image and two timestamp strings. The
 * ints row_order, id and status have no setters and read 0 unless filled reflectively, while the
 * string fields read null until they are set.
 */
package com.ixviro.requestAPI;

public class Row{

    private String created_at;

    private String updated_at;

    private int row_order;

    private String row_type;

    private int id;

    private String title;

    private int status;

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Acts as the setter for image even though its name has no set prefix; the field it writes is
     * declared further down, which Java allows for instance fields.
     */
    public void image(String image) {
        this.image = image;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setRowType(String row_type) {
        this.row_type = row_type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRowType(){
        return row_type;
    }

    public String getCreatedAt(){
        return created_at;
    }

    public String getImage(){
        return image;
    }

    public String getUpdatedAt(){
        return updated_at;
    }

    public int getRowOrder(){
        return row_order;
    }

    private String image;

    public int getId(){
        return id;
    }

    public String getTitle(){
        return title;
    }

    public int getStatus(){
        return status;
    }
}

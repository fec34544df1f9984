package com.ixviro.responseAPI;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One category of the "category" reply.
 */
public class ResponseCategory {

    /**
     * Boxed, so ArrayList&lt;Integer&gt;.remove(getId()) removes the value, not an index.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Set only on the client when the chip is selected; not part of the reply.
     */
    private boolean selectedPosition;

    /**
     * Null when the reply has no "id"; unboxing it to int then throws.
     */
    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The state lives on the category, not on the row, so a row rebound to another category shows
     * that category's choice.
     */
    public void setSelectedPosition(boolean selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}

package com.ixviro.modalClasses;

/**
 * A category or medium chosen to open its item list; the type tells which filter the list sends.
 */
public class CommonModalCategoryMedium {

    private final int id;
    private final String name;
    /**
     * "categoryClick", "category", "mediumClick", "article" or "".
     */
    private final String type;

    /**
     * All fields are final, so a choice cannot change once made; another choice needs a new
     * instance.
     */
    public CommonModalCategoryMedium(int id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}

/*
 * A read-only type entry with an id and a name, whose identity rests on typeID alone.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

/**
 * A project type a user can like or have had done. Two items are the same when their typeID is.
 */
public class InterestItem implements Serializable {

    private String typeID;
    private String name;

    public String getTypeID() {
        return typeID;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // An item with a null typeID equals no item, so contains and indexOf never find it. The
        // name plays no part in the test.
        return o instanceof InterestItem && typeID != null && typeID.equals(((InterestItem) o).typeID);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: the same typeID gives the same hash, and a null typeID hashes
        // to 0.
        return typeID == null ? 0 : typeID.hashCode();
    }
}

// Stands in for the host platform (not part of the product): its user object.
package weaver.hrm;

/**
 * The user of that hrmresource id.
 */
public class User {

    private final int uid;

    public User(int uid) {
        this.uid = uid;
    }

    public int getUID() {
        return uid;
    }
}

/*
 * Jackson view markers. Basic extends Required, so it includes Required fields.
 */
package com.zalredex.action.result;

public class View {

    public interface Required {
    }

    public interface Basic extends Required {
    }
}

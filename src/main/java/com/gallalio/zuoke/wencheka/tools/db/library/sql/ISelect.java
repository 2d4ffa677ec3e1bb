/*
 * Chainable column selection that accepts either plain column names or IFunction expressions.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.sql;

import com.gallalio.zuoke.wencheka.tools.db.library.sql.function.IFunction;

public interface ISelect {
    ISelect select(String... columns);

    ISelect select(IFunction... columns);
}

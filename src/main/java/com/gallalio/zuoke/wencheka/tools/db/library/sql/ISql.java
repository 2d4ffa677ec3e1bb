/*
 * Exposes a statement's SQL text together with the list of values to bind to it.
 */
package com.gallalio.zuoke.wencheka.tools.db.library.sql;

import java.util.List;

public interface ISql {

    String getSqlText();

    List<Object> getBindValues();
}

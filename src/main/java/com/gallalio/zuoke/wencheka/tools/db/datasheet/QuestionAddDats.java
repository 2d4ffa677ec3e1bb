/*
 * Declares the question_add_data row layout as annotated private fields only. There is no
 * constructor beyond the implicit no-argument one and no getters. The shown code never assigns a
 * field, so each holds its default of 0 or null.
 */
package com.gallalio.zuoke.wencheka.tools.db.datasheet;

import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Column;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Id;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.NotNull;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Table;

@Table(name = "question_add_data")
public class QuestionAddDats {

    @Id
    private int id;

    @Column(column = "title")
    @NotNull
    private int title;

    @Column(column = "name")
    private String name;

    /**
     * The field named brandBrief maps to the column named brief.
     */
    @Column(column = "brief")
    private String brandBrief;

    private String big;
    private String middle;
    private String small;

    @Column(column = "local_big")
    private String localBig;

    @Column(column = "local_middle")
    private String localMiddle;

    @Column(column = "local_small")
    private String localSmall;
}

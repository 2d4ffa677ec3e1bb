package com.gallalio.zuoke.wencheka.tools.db.datasheet;

import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Id;
import com.gallalio.zuoke.wencheka.tools.db.library.annotations.Table;

/**
 * The remembered account: phone number and AES-encrypted password. Always written with id 0,
 * so there is one row.
 */
@Table(name = "user_list")
public class UserList {

    @Id
    private int id;

    private String user;

    private String password;

    public UserList(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}

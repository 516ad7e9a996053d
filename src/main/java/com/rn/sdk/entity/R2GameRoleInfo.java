/*
 * Serializable bean of role details (user, role, name, level, server and ext), filled through
 * setters and read through getters, one pair per field.
 */
package com.rn.sdk.entity;

import java.io.Serializable;

public class R2GameRoleInfo implements Serializable
{
    /**
     * Every field starts as "", so a getter returns null only if its setter was given null.
     */
    private String user_id = "";
    private String role_id = "";
    private String roleName = "";
    private String level = "";
    private String server_id = "";
    private String ext = "";

    public String getExt()
    {
        return this.ext;
    }

    public String getLevel()
    {
        return this.level;
    }

    public String getRoleName()
    {
        return this.roleName;
    }

    public String getRole_id()
    {
        return this.role_id;
    }

    public String getServer_id()
    {
        return this.server_id;
    }

    public String getUser_id()
    {
        return this.user_id;
    }

    /**
     * Setters store values as given, with no check, so empty or null strings pass straight
     * through.
     */
    public void setExt(String ext)
    {
        this.ext = ext;
    }

    public void setLevel(String level)
    {
        this.level = level;
    }

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    public void setRole_id(String role_id)
    {
        this.role_id = role_id;
    }

    public void setServer_id(String server_id)
    {
        this.server_id = server_id;
    }

    public void setUser_id(String user_id)
    {
        this.user_id = user_id;
    }
}

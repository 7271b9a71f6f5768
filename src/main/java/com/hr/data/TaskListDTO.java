/*
 * Carries an int id, a String name and an int currenttaskid through plain getters and setters with
 * no checks; unset ints read as 0 and name as null.
 */
package com.hr.data;

public class TaskListDTO {
    public TaskListDTO() {
    }
    private int id;
    private String name;
    private int currenttaskid;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCurrenttaskid(int currenttaskid) {
        this.currenttaskid = currenttaskid;
    }

    public int getCurrenttaskid() {
        return currenttaskid;
    }
}

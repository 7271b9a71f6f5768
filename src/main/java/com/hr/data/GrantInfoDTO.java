/*
 * Plain bean for one grant entry: a type, an id, item and class ids, a service flag and four
 * "from" fields. All fields are ints that default to 0, and the accessors neither validate nor
 * convert.
 */
package com.hr.data;

public class GrantInfoDTO {
    private int type;//（0:为员工可读，1：表示部门可读，2：表示角色可读，3表示督办，4表示包含上下级）
    private int id;//ID号
    private int isService;
    private int itemId;
    private int classId;
    /**
     * Nothing here links fromEmployee, fromDepartment, fromGroup or fromSupervise to the value of
     * type, so a caller can set any combination of them.
     */
    private int fromEmployee;
    private int fromDepartment;
    private int fromGroup;
    private int fromSupervise;

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted, including values outside the 0–4 codes listed on the field.
     */
    public void setType(int type) {
        this.type = type;

    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setIsService(int isService) {
        this.isService = isService;
    }

    public int getIsService() {
        return isService;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getClassId() {
        return classId;
    }

    public void setFromEmployee(int fromEmployee) {
        this.fromEmployee = fromEmployee;
    }

    public int getFromEmployee() {
        return fromEmployee;
    }

    public void setFromDepartment(int fromDepartment) {
        this.fromDepartment = fromDepartment;
    }

    public int getFromDepartment() {
        return fromDepartment;
    }

    public void setFromGroup(int fromGroup) {
        this.fromGroup = fromGroup;
    }

    public int getFromGroup() {
        return fromGroup;
    }

    public void setFromSupervise(int fromSupervise) {
        this.fromSupervise = fromSupervise;
    }

    public int getFromSupervise() {
        return fromSupervise;
    }
}

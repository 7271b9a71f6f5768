package com.hr.distribute;

import com.hr.util.BaseDataOP;

public abstract class Orgsynch{
	
	/**
	 * 获取对象的属性值
	 * @param _cfgname:配置表名
	 * @param _objName:对象名
	 * @return 字符数组
	 */
	public abstract String[] getUserInfo(String _cfgname,String _objName) throws Exception;
        public abstract void synchronizeNodeTree( String _NodeIpAddress) throws Exception;
	/**
	 * 同步人员(单个)
	 * @param _userId:同步对象标识
	 * @param _sourNodeIp:源节点ip
	 * @param _targNodeIp:目标节点ip
	 */
	public abstract void synchronizeUser(int _userId,String _sourNodeIp,String _targNodeIp) throws Exception;
	
	/**
	 * 同步部门(单个)
	 * @param _deptId:同步对象标识
	 * @param _sourNodeIp:源节点
	 * @param _targNodeIp:目标节点
	 */
	public abstract void synchronizeDept(int _deptId,String _sourNodeIp,String _targNodeIp) throws Exception;
	
	
	/**
	 * 同步目标节点和源节点的所有部门和人员
	 * @param _sourceNodeIp:源节点ip
	 * @param _targetNodeIp:目标节点ip
	 */
	public abstract void synchronizeDeptAndUsers(String _sourceNodeIp,String _targetNodeIp) throws Exception;
	
	
	/**
	 * 同步部门 部门负责人
	 * @param _deptId
	 * @param _sourNodeIp  源节点IP
	 * @param _targNodeIp  目标节点IP
	 */
	public abstract void synchronizeMangerOfDept(int _deptId,String _sourNodeIp,String _targNodeIp) throws Exception;
	
        public static boolean isObjSynchronize(int objid, String sourceNode, String targetNode,BaseDataOP sourceop){
            //不分权限，直接同步
            return true;
        }

	/**
	 * 工厂方法，返回直接操作数据库的同步实现
	 * @return 返回Orgsynch的实例
	 */
	public static Orgsynch getOrgsynchInstance(){
             return new OrgSynch_DBImpl(); 
	}
}

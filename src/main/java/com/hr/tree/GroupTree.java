package com.hr.tree;

import com.hr.oa.GroupManager;
import com.hr.util.IncString;
import com.hr.util.tab;

/**
 * Builds a group tree on GroupManager that has nodes but no leaves. getLeafValue returns null and
 * the leaf event is empty. On a root request, groups with both by0 and by1 null are first gathered
 * under a newly added "未定义分类" group. Children are then read from getSysGroupInfo, and clicking any
 * node, or the root with -1, calls parent.showGroup.
 */
public class GroupTree extends TreeDataImpl {
	private GroupManager rm = null;

	public GroupTree() {
		rm = new GroupManager(getPool());
	}

	public String getLeafEvent(String[] fields) {
		return "";
	}

	public String[][] getLeafValue(String parentid) {
		return null;
	}

	public String getNodeEvent(String[] fields) {
		String groupid = fields[0];
		String groupname = fields[1];
		StringBuffer br = new StringBuffer();
		br.append("<span onclick='parent.showGroup(").append(groupid).append(")'>").
				append(groupname).append(
				"</span>");
		return br.toString();
	}

	public String[][] getNodeValue(String parentid) {
		// A "neworgid" above 0 limits both the count and the update to that organisation; the
		// default -1 applies no limit.
		int groupOrgId = this.getParmHash().get("neworgid", -1);
		int viewtype = 1;

		int parentId = IncString.formatInt(parentid);

		if (parentId == -1) { //根处理
			String sql =
					"select count(Group_ID) from " +
					tab.get("GroupList", "RunAdmin") +
					" where by0 is null and by1 is null" +
					(groupOrgId > 0 ? " and orgid=" + groupOrgId : "");
			int _count = IncString.formatInt(rm.querySingleData(sql));
			// Once the update below has set by0 and by1, the count drops to zero, so later root
			// requests add no further group.
			if (_count > 0) { //添加未分类
				// Passed to GroupManager.add as name, empty value, organisation id, view type and
				// the parent id -1.
				String[] addInfo = new String[] {"未定义分类", "", String.valueOf(groupOrgId),
						String.valueOf(viewtype),
						String.valueOf(parentId)};
				// Any exception from add or from the update is swallowed, and the tree is still
				// built from getSysGroupInfo.
				try {
					int groupid = rm.add(addInfo);
					// The ungrouped rows are moved only when add returns an id above 1.
					if (groupid > 1) {
						sql =
								"update " + tab.get("GroupList", "RunAdmin") +
								" set by0=2,by1=" +
								groupid +
								" where by0 is null and by1 is null" +
								(groupOrgId > 0 ? " and orgid=" + groupOrgId : "");
						rm.ExecSql(sql);
					}
				}
				catch (Exception e) {}
			}
		}
		// 根据子目录ID直接取信息
		return rm.getSysGroupInfo(groupOrgId, viewtype, parentId);
	}

	public String getRootNode() {
		String myyygroup = "组信息";

		return "<span onclick='parent.showGroup(-1)'>" + myyygroup + "</span>";
	}

	public static void main(String[] args) {
		// Only constructs a tree, which creates a GroupManager from getPool(); nothing else runs.
		GroupTree g = new GroupTree();
	}
}

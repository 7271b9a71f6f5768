// Tree page of com.hr.tree.TreeServlet (RunTree/treeimpl.jsp): opens and closes a node. A node whose children
// were not sent yet gets them from treeimpl.jsp?viewtype=showmember in a hidden iframe, whose script fills
// divmem_<id> and then removes the iframe. Uses the variables the servlet writes (treename, parmStr, *Img).
function displaymember(id) {
	var tr = document.getElementById('tr_' + id);
	if (tr == null) return;
	var open = tr.style.display == 'none';
	tr.style.display = open ? '' : 'none';
	var img = document.getElementById('img_' + id);
	if (img) img.src = open ? OpenImg : ColseImg;
	var folder = document.getElementById('folder_' + id);
	if (folder) folder.src = id == 0 ? (open ? RootOpenImg : RootCloseImg) : (open ? FolderOpenImg : FolderColseImg);
	var openfolder = document.getElementById('openfolder_' + id), closefolder = document.getElementById('closefolder_' + id);
	if (openfolder && closefolder) { openfolder.style.display = open ? '' : 'none'; closefolder.style.display = open ? 'none' : ''; }
	var div = document.getElementById('divmem_' + id);
	if (div == null) return;
	div.style.display = open ? '' : 'none';
	if (open && div.innerHTML == '' && document.getElementById('iframe_' + id) == null) {
		div.innerHTML = '...';
		var f = document.createElement('iframe');
		f.id = 'iframe_' + id;
		f.style.display = 'none';
		f.src = 'treeimpl.jsp?viewtype=showmember&treename=' + encodeURIComponent(treename) + '&parentid=' + encodeURIComponent(id) + parmStr;
		document.body.appendChild(f);
	}
}

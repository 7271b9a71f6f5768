// Tree page of com.hr.tree.TreeServlet: the menu layer (tblInfo) is dragged with the mouse (begingo, gomove, endgo).
var menuDrag = null, menuDx = 0, menuDy = 0;
function begingo(o) {
	var e = window.event;
	menuDrag = o;
	menuDx = e.clientX - o.offsetLeft;
	menuDy = e.clientY - o.offsetTop;
}
function gomove(o) {
	var e = window.event;
	if (menuDrag != o) return;
	o.style.left = (e.clientX - menuDx) + 'px';
	o.style.top = (e.clientY - menuDy) + 'px';
}
function endgo(o) {
	menuDrag = null;
}

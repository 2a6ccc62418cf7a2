(function() {
	var imgs = document.getElementsByTagName("img");
	var srcs = [];
	for (var i = 0; i < imgs.length; i++) {
		srcs.push(imgs[i].src);
		imgs[i].onclick = function() { window.imagelistener.openImage(this.src); };
	}
	window.imagelistener.getTotalImage(srcs);
})();

/* Article page: shows the images of the body once the page is there. Images name their
   address in data-original; with jQuery and its lazyload plugin loaded they load as they
   scroll into view, otherwise all at once. */
(function () {
    function showImages() {
        var $ = window.jQuery;
        if ($ && $.fn && $.fn.lazyload) {
            $("img[data-original]").lazyload({ effect: "fadeIn", threshold: 200 });
            return;
        }
        var images = document.querySelectorAll("img[data-original]");
        for (var i = 0; i < images.length; i++) {
            if (!images[i].getAttribute("src")) {
                images[i].setAttribute("src", images[i].getAttribute("data-original"));
            }
        }
    }
    if (document.readyState === "loading") {
        document.addEventListener("DOMContentLoaded", showImages);
    } else {
        showImages();
    }
})();

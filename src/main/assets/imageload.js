javascript:(function(){var imgs=document.getElementsByTagName('img');if(imgs.length>0){window.JavascriptInterface.saveImage(imgs[0].src);}})();

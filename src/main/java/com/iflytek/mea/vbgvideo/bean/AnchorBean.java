package com.iflytek.mea.vbgvideo.bean;

// The anchors list answer (anchorsPath), read by AnchorActivity under this name.
public class AnchorBean extends AnchorListBean {
}

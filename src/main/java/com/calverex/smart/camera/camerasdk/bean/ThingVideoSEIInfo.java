/*
 * Mirrors that JSON with one nested static class per level, each with a getter and setter per key,
 * so a bean-style JSON parser can fill it. A key missing from the text leaves its field at the
 * Java default: null for agtx, iva, od, obj and rect, and 0 for v and type. Readers must therefore
 * null-check each step down.
 */
package com.calverex.smart.camera.camerasdk.bean;

import java.util.List;

/**
 * The SEI text of a video frame as JSON: {"agtx": {"v": version, "iva": {"od": [{"obj": {"type":
 * t, "rect": [left, top, right, bottom]}}]}}}, the objects the camera tracks.
 */
public class ThingVideoSEIInfo {
    private AgtxBean agtx;

    public AgtxBean getAgtx() {
        return agtx;
    }

    public void setAgtx(AgtxBean agtx) {
        this.agtx = agtx;
    }

    public static class AgtxBean {
        private int v;
        private IvaBean iva;

        public int getV() {
            return v;
        }

        public void setV(int v) {
            this.v = v;
        }

        public IvaBean getIva() {
            return iva;
        }

        public void setIva(IvaBean iva) {
            this.iva = iva;
        }

        public static class IvaBean {
            /**
             * One entry per tracked object; null when the od key is absent.
             */
            private List<OdBean> od;

            public List<OdBean> getOd() {
                return od;
            }

            public void setOd(List<OdBean> od) {
                this.od = od;
            }

            public static class OdBean {
                private ObjBean obj;

                public ObjBean getObj() {
                    return obj;
                }

                public void setObj(ObjBean obj) {
                    this.obj = obj;
                }

                public static class ObjBean {
                    private int type;
                    /**
                     * Four ints in the class comment's order, so [10, 20, 110, 70] gives a box 100
                     * wide and 50 high.
                     */
                    private List<Integer> rect;

                    public int getType() {
                        return type;
                    }

                    public void setType(int type) {
                        this.type = type;
                    }

                    public List<Integer> getRect() {
                        return rect;
                    }

                    public void setRect(List<Integer> rect) {
                        this.rect = rect;
                    }
                }
            }
        }
    }
}

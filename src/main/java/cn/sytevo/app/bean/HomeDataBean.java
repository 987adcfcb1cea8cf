/*
 * Groups the home screen's content into three arrays: tour briefs, top themes and themes. Each
 * array is reached through a getter and setter that pass the array reference straight through.
 * ThemeForHome is a static nested serializable record whose subList holds more ThemeForHome
 * objects, so themes form a tree of any depth. Both toString methods print arrays with
 * Arrays.toString, which shows "null" for a missing array and calls each element's own toString.
 * Printing a HomeDataBean therefore walks every tour and every nested theme.
 */
package cn.sytevo.app.bean;

import java.io.Serializable;
import java.util.Arrays;

//这个是返回给主页要显示的所有数据类
public class HomeDataBean implements Serializable{

    private static final long serialVersionUID = 4825078454459357361L;
    /**
     * C-style declarations such as "TourBrief tourList[]" have the same type as TourBrief[].
     */
    private TourBrief tourList[];
    private ThemeForHome topThemeList[];
    private ThemeForHome themeList[];


    /**
     * Returns the stored array itself, so element changes made by the caller are seen by this bean
     * too.
     */
    public TourBrief[] getTourList() {
        return tourList;
    }

    public void setTourList(TourBrief[] tourList) {
        this.tourList = tourList;
    }

    public ThemeForHome[] getTopThemeList() {
        return topThemeList;
    }

    public void setTopThemeList(ThemeForHome[] topThemeList) {
        this.topThemeList = topThemeList;
    }

    public ThemeForHome[] getThemeList() {
        return themeList;
    }

    public void setThemeList(ThemeForHome[] themeList) {
        this.themeList = themeList;
    }

    @Override
    public String toString() {
        return "HomeDataBean{" +
                "tourList=" + Arrays.toString(tourList) +
                ", topThemeList=" + Arrays.toString(topThemeList) +
                ", themeList=" + Arrays.toString(themeList) +
                '}';
    }

    /**
     * Static, so instances need no enclosing HomeDataBean and serialize without one.
     */
    public static class ThemeForHome implements Serializable{

        /**
         * A separate version id for the nested class; Java serialization checks it independently
         * of the outer class's id.
         */
        private static final long serialVersionUID = 482507845445935711L;
        private int themeOrTour; //用来区分是哪里过来的数据
        /**
         * Same type as the parent, so each child theme may carry its own subList. toString
         * recurses through it, and a theme placed inside its own subtree would recurse until the
         * stack overflows.
         */
        private ThemeForHome subList[];    // 二级分类
        private int sort;       //排序值
        private int ref_id;
        private int parent_id;  //父级主题id
        private String img_url; //图片地址
        private String open_url;    //跳转URL
        private int themeId;    //本主题id
        private String englise_name;    //英文名
        private String name;    //中文名
        /**
         * id sits beside themeId and ref_id as a separate int; nothing in this class derives one
         * from another.
         */
        private int id;
        private int type;
        private int status;

        /**
         * The only constructor; it leaves every int at 0 and every reference at null until setters
         * run.
         */
        public ThemeForHome(){
            super();
        }

        public int getThemeOrTour() {
            return themeOrTour;
        }

        public void setThemeOrTour(int themeOrTour) {
            this.themeOrTour = themeOrTour;
        }

        public ThemeForHome[] getSubList() {
            return subList;
        }

        public void setSubList(ThemeForHome[] subList) {
            this.subList = subList;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public int getRef_id() {
            return ref_id;
        }

        public void setRef_id(int ref_id) {
            this.ref_id = ref_id;
        }

        public int getParent_id() {
            return parent_id;
        }

        public void setParent_id(int parent_id) {
            this.parent_id = parent_id;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getOpen_url() {
            return open_url;
        }

        public void setOpen_url(String open_url) {
            this.open_url = open_url;
        }

        public int getThemeId() {
            return themeId;
        }

        public void setThemeId(int themeId) {
            this.themeId = themeId;
        }

        public String getEnglise_name() {
            return englise_name;
        }

        public void setEnglise_name(String englise_name) {
            this.englise_name = englise_name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * subList is printed with Arrays.toString, so child themes appear inline as nested
         * ThemeForHome{...} blocks.
         */
        @Override
        public String toString() {
            return "ThemeForHome{" +
                    "themeOrTour=" + themeOrTour +
                    ", subList=" + Arrays.toString(subList) +
                    ", sort=" + sort +
                    ", ref_id=" + ref_id +
                    ", parent_id=" + parent_id +
                    ", img_url='" + img_url + '\'' +
                    ", open_url='" + open_url + '\'' +
                    ", themeId=" + themeId +
                    ", englise_name='" + englise_name + '\'' +
                    ", name='" + name + '\'' +
                    ", id=" + id +
                    ", type=" + type +
                    ", status=" + status +
                    '}';
        }
    }

}

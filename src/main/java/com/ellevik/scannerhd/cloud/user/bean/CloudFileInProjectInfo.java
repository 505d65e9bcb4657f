/*
 * Holds one page of files inside a cloud project, plus project-wide PDF and ZIP download URLs and
 * a page count. Each entry is a nested CloudFileInProjectBean carrying an id, name, size, creation
 * time, a path-name hash string and an image download URL. Both classes are plain mutable holders
 * with no logic: every getter returns the field as stored and every setter overwrites it.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import java.util.List;

/**
 * 云项目中文件信息
 */
public class CloudFileInProjectInfo {
    /**
     * The setter and getter pass this list reference straight through, so later changes to the
     * caller's list show up here, and null stays null.
     */
    private List<CloudFileInProjectBean> list;
    private String pdf_down_url;
    /**
     * An int page count kept apart from list, so it is not derived from list.size(); it stays 0
     * until set.
     */
    private int total_page;
    private String zip_down_url;

    public List<CloudFileInProjectBean> getList() {
        return list;
    }

    public String getPdf_down_url() {
        return pdf_down_url;
    }

    public int getTotal_page() {
        return total_page;
    }

    public String getZip_down_url() {
        return zip_down_url;
    }

    public void setList(List<CloudFileInProjectBean> list) {
        this.list = list;
    }

    public void setPdf_down_url(String pdf_down_url) {
        this.pdf_down_url = pdf_down_url;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public void setZip_down_url(String zip_down_url) {
        this.zip_down_url = zip_down_url;
    }

    /**
     * Sizes and timestamps are kept as raw strings; nothing here parses or validates them.
     */
    public static class CloudFileInProjectBean {
        private String created_at;
        private String file_id;
        private String file_name;
        private String file_path_name_md5;
        private String file_size;
        private String img_down_url;

        public String getCreated_at() {
            return created_at;
        }

        public String getFile_id() {
            return file_id;
        }

        public String getFile_name() {
            return file_name;
        }

        public String getFile_path_name_md5() {
            return file_path_name_md5;
        }

        public String getFile_size() {
            return file_size;
        }

        public String getImg_down_url() {
            return img_down_url;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setFile_id(String file_id) {
            this.file_id = file_id;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public void setFile_path_name_md5(String file_path_name_md5) {
            this.file_path_name_md5 = file_path_name_md5;
        }

        public void setFile_size(String file_size) {
            this.file_size = file_size;
        }

        public void setImg_down_url(String img_down_url) {
            this.img_down_url = img_down_url;
        }
    }
}

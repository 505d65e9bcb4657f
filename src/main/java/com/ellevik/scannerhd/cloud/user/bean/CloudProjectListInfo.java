/*
 * Holds a list of cloud projects with a total count. Each project is a nested CloudProjectBean
 * carrying its id, name, file count, size, timestamps, version, ordered file list, first-image URL
 * and PDF and ZIP download URLs. Every member is a plain getter or setter with no checks, so
 * values come out exactly as they were set.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import java.util.List;

/**
 * 云项目列表
 */
public class CloudProjectListInfo {

    /**
     * The list reference is stored as given, not copied, so the caller and this object share the
     * same list.
     */
    private List<CloudProjectBean> list;
    /**
     * total is separate from list and is never computed from it; while unset it is 0.
     */
    private int total;

    public List<CloudProjectBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<CloudProjectBean> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static class CloudProjectBean {
        private String created_at;
        /**
         * file_order is kept as handed in; the setter does not compare its length with
         * package_file_num.
         */
        private List<String> file_order;
        private String first_img_url;
        /**
         * The file count is an int while package_size stays a string, so only the count can be
         * compared numerically without parsing.
         */
        private int package_file_num;
        private String package_id;
        private String package_name;
        private String package_size;
        private String pdf_down_url;
        private String updated_at;
        /**
         * A string version, stored and returned unchanged like the version field in
         * CloudRecoverResult.
         */
        private String version;
        private String zip_down_url;

        public String getCreated_at() {
            return created_at;
        }

        public List<String> getFile_order() {
            return file_order;
        }

        public String getFirst_img_url() {
            return first_img_url;
        }

        public int getPackage_file_num() {
            return package_file_num;
        }

        public String getPackage_id() {
            return package_id;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getPackage_size() {
            return package_size;
        }

        public String getPdf_down_url() {
            return pdf_down_url;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public String getVersion() {
            return version;
        }

        public String getZip_down_url() {
            return zip_down_url;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setFile_order(List<String> file_order) {
            this.file_order = file_order;
        }

        public void setFirst_img_url(String first_img_url) {
            this.first_img_url = first_img_url;
        }

        public void setPackage_file_num(int package_file_num) {
            this.package_file_num = package_file_num;
        }

        public void setPackage_id(String package_id) {
            this.package_id = package_id;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public void setPackage_size(String package_size) {
            this.package_size = package_size;
        }

        public void setPdf_down_url(String pdf_down_url) {
            this.pdf_down_url = pdf_down_url;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setZip_down_url(String zip_down_url) {
            this.zip_down_url = zip_down_url;
        }
    }
}

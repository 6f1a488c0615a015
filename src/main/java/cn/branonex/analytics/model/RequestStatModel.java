package cn.branonex.analytics.model;

import com.google.gson.annotations.Expose;

/**
 * One HTTP request's timing row. Only the @Expose fields are uploaded; dbId is the local row id.
 */
public class RequestStatModel {

    public Long dbId;

    @Expose
    public ClientInfoEntity client_info;

    @Expose
    public HttpEntity http;

    public static class ClientInfoEntity {
        @Expose
        public String network_type;
        @Expose
        public String network_sub_type;
        @Expose
        public String network_city_code;
        @Expose
        public String network_dns_ip;
        @Expose
        public String network_name;
    }

    public static class HttpEntity {
        @Expose
        public Long request_time;
        @Expose
        public String method;
        @Expose
        public long post_length;
        @Expose
        public long time;
        @Expose
        public String url;
        @Expose
        public int code;
        @Expose
        public long body_length;
    }
}

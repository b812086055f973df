/*
 * Holds one page of notices, each a Notice with an id, a title, content and a time. setRequest
 * keeps the Result and wraps it in MainNavConfig.ApiUrlHolder as entry.
 */
package cn.gov.zalmetor.study.model;

import cn.gov.zalmetor.study.MainNavConfig;

import com.galvalix.v.page.Page;
import com.tools.util.Models.Result;

import java.io.Serializable;

public final class Notices extends Page<Notices.Notice> {
    /**
     * type starts at 0 and changes only through setType. No getter for it is defined here.
     */
    private int type = 0;

    @Override
    public final void setRequest(Result request) {
        this.request = request;

        this.entry = new MainNavConfig.ApiUrlHolder(request);
    }

    public final void setType(int type) {
        this.type = type;
    }

    /**
     * Plain holder. Nothing here replaces null strings, so fields stay null until they are set.
     */
    public static final class Notice implements Serializable {
        private int id;
        private String title;
        private String content;
        private String time;

        public final int getId() {
            return id;
        }

        public final void setId(int id) {
            this.id = id;
        }

        public final String getTitle() {
            return title;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final String getContent() {
            return content;
        }

        public final void setContent(String content) {
            this.content = content;
        }

        public final String getTime() {
            return time;
        }

        public final void setTime(String time) {
            this.time = time;
        }
    }
}

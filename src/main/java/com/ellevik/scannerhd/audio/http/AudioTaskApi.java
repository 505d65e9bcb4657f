package com.ellevik.scannerhd.audio.http;

import com.ellevik.scannerhd.audio.http.entity.AddTaskResult;
import com.ellevik.scannerhd.audio.http.entity.AudioProdListResult;
import com.ellevik.scannerhd.audio.http.entity.ShareWordResult;
import com.ellevik.scannerhd.audio.http.entity.SubmitTaskResult;
import com.ellevik.scannerhd.audio.http.entity.TaskDetail;
import com.ellevik.scannerhd.audio.http.entity.TaskEditResult;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.List;

import ln.o_2;

import okhttp3.z_2;

/**
 * Every call takes a single z_2 argument and returns a jn.a_2 wrapping BaseEntity. deleteTask
 * carries Void, so only the BaseEntity envelope holds its outcome. All paths share the
 * scanner_api/audio/ prefix.
 */
public interface AudioTaskApi {

    /**
     * 获取用户订阅产品信息。
     */
    @o_2("scanner_api/audio/userproduct/list")
    jn.a_2<BaseEntity<List<AudioProdListResult>>> getUserProductList(@ln.a_2 z_2 entity);

    /**
     * 新建语音转写任务。
     */
    @o_2("scanner_api/audio/task/add")
    jn.a_2<BaseEntity<AddTaskResult>> addTask(@ln.a_2 z_2 entity);

    /**
     * 启动指定任务。
     */
    @o_2("scanner_api/audio/task/start")
    jn.a_2<BaseEntity<SubmitTaskResult>> startTask(@ln.a_2 z_2 entity);

    /**
     * 获取任务列表。
     */
    @o_2("scanner_api/audio/task/list")
    jn.a_2<BaseEntity<List<TaskDetail>>> getTaskList(@ln.a_2 z_2 entity);

    /**
     * 获取任务详情。
     */
    @o_2("scanner_api/audio/task/detail")
    jn.a_2<BaseEntity<TaskDetail>> getTaskDetail(@ln.a_2 z_2 entity);

    /**
     * 删除指定任务。
     */
    @o_2("scanner_api/audio/task/delete")
    jn.a_2<BaseEntity<Void>> deleteTask(@ln.a_2 z_2 entity);

    /**
     * 编辑任务。
     */
    @o_2("scanner_api/audio/task/edit")
    jn.a_2<BaseEntity<TaskEditResult>> editTask(@ln.a_2 z_2 entity);

    /**
     * 获取分享的文稿内容。
     */
    @o_2("scanner_api/audio/task/word")
    jn.a_2<BaseEntity<ShareWordResult>> getShareWord(@ln.a_2 z_2 entity);
}

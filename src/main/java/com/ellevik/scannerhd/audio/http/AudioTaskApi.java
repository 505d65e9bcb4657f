package com.ellevik.scannerhd.audio.http;

import com.ellevik.scannerhd.audio.http.entity.AddTaskResult;
import com.ellevik.scannerhd.audio.http.entity.AudioProdListResult;
import com.ellevik.scannerhd.audio.http.entity.ShareWordResult;
import com.ellevik.scannerhd.audio.http.entity.SubmitTaskResult;
import com.ellevik.scannerhd.audio.http.entity.TaskDetail;
import com.ellevik.scannerhd.audio.http.entity.TaskEditResult;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.List;

import retrofit2.http.POST;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;

/**
 * Every call takes a single RequestBody argument and returns a Call wrapping BaseEntity. deleteTask
 * carries Void, so only the BaseEntity envelope holds its outcome. All paths share the
 * scanner_api/audio/ prefix.
 */
public interface AudioTaskApi {

    /**
     * 获取用户订阅产品信息。
     */
    @POST("scanner_api/audio/userproduct/list")
    Call<BaseEntity<List<AudioProdListResult>>> getUserProductList(@Body RequestBody entity);

    /**
     * 新建语音转写任务。
     */
    @POST("scanner_api/audio/task/add")
    Call<BaseEntity<AddTaskResult>> addTask(@Body RequestBody entity);

    /**
     * 启动指定任务。
     */
    @POST("scanner_api/audio/task/start")
    Call<BaseEntity<SubmitTaskResult>> startTask(@Body RequestBody entity);

    /**
     * 获取任务列表。
     */
    @POST("scanner_api/audio/task/list")
    Call<BaseEntity<List<TaskDetail>>> getTaskList(@Body RequestBody entity);

    /**
     * 获取任务详情。
     */
    @POST("scanner_api/audio/task/detail")
    Call<BaseEntity<TaskDetail>> getTaskDetail(@Body RequestBody entity);

    /**
     * 删除指定任务。
     */
    @POST("scanner_api/audio/task/delete")
    Call<BaseEntity<Void>> deleteTask(@Body RequestBody entity);

    /**
     * 编辑任务。
     */
    @POST("scanner_api/audio/task/edit")
    Call<BaseEntity<TaskEditResult>> editTask(@Body RequestBody entity);

    /**
     * 获取分享的文稿内容。
     */
    @POST("scanner_api/audio/task/word")
    Call<BaseEntity<ShareWordResult>> getShareWord(@Body RequestBody entity);
}

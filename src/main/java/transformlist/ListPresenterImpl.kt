/*
 * On start, passes the view only the audio tasks whose serverId is non-empty. A null task list
 * reaches the view as null.
 */
package transformlist

import com.ellevik.scannerhd.audio.repository.AudioRepository
import mvp.BasePresenter
import ui.list.ListPresenter
import ui.list.ListView2

/**
 * 我的转写：录音首页列表中已提交到服务器的任务
 */
class ListPresenterImpl(view: ListView2) : BasePresenter<ListView2>(view), ListPresenter {

    override fun start() {
        super.start()
        val tasks = AudioRepository.getAudioTasks()?.filter { !it.serverId.isNullOrEmpty() }
        view?.setItems(tasks)
    }
}

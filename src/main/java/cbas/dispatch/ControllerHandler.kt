/*
 * Handler that runs on the processor's looper and forwards each event message to a request object
 * chosen by the event's controller id. Registration keeps the first controller for an id and
 * ignores later ones. An event whose id has no controller is dropped.
 */
package cbas.dispatch

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import model.EventModel
import tracking.net.BaseRequest

internal class ControllerHandler(lopper: Looper) : Handler(lopper) {

    private val controllers = SparseArray<BaseRequest>()

    fun registerController(id: Int, controllerI: BaseRequest) {
        if (controllers.indexOfKey(id) < 0) {
            controllers.put(id, controllerI)
        }
    }

    companion object

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            // Routes the model to the controller registered under its id.
            1 -> {
                val eventModel = msg.obj as EventModel
                val id = eventModel.getControllerId()
                val controllerI = controllers[id]
                controllerI?.send(eventModel)
            }
        }
    }
}

/*
 * Sends the group's POSTs through one helper that drops null bodies and passes data on. Failures
 * go to the view's error display unless a request supplies its own handler. It also tracks whether
 * an envelope is waiting. A list or random message that brings one sets that flag, and only a full
 * reload without one clears it. The view is a plain nullable field, and answers that arrive while
 * it is null are dropped.
 */
package unnamed

import com.garrilix.common.bean.redenvelope.HongBaoBean
import com.garrilix.common.bean.redenvelope.HongBaoBeanList
import com.garrilix.common.bean.redenvelope.HongBaoMessageADBean
import com.garrilix.common.bean.redenvelope.HongBaoRandomBean
import com.garrilix.common.network.mvvm.ApiClient
import com.garrilix.common.network.mvvm.RequestFailInfo
import com.garrilix.common.network.mvvm.RequestManagerFailKT

/** The red-envelope group's requests; answers go to [view]. */
class RedEnvelopesPresenter {
    /** A random-message request is in flight. */
    @JvmField
    var randomRequesting = false

    /** An envelope in the list waits to be opened; new ones are not taken until then. */
    @JvmField
    var hasPendingHongBao = false

    var view: RedEnvelopesView? = null

    /** 100 the whole group, 101 earlier messages, 102 newer ones. */
    fun loadData(type: Int) = post("api/hongbao/list", mapOf("type" to type), HongBaoBeanList::class.java,
        { view?.onLoadError(type, it.msg) }) { beans ->
        view?.onDataLoaded(beans, type)
        // A full load (100) recomputes the flag from its own list alone, while 101 or 102 can only
        // add to it. For example, with the flag true, a page without a type-1 item keeps it true,
        // but a 100 load of that page clears it.
        hasPendingHongBao = (type != 100 && hasPendingHongBao) || beans.list.orEmpty().any { it.type == 1 }
    }

    /** [type] "2" asks for a plain message only. */
    fun requestRandomMessage(type: String) =
        post("api/hongbao/random", mapOf("type" to type), HongBaoRandomBean::class.java) { bean ->
            val takesEnvelope = bean.type == 1 && !hasPendingHongBao
            view?.onMessageReceived(bean)
            if (takesEnvelope) hasPendingHongBao = true
        }

    fun requestAd() = post("api/hongbao/ad", emptyMap(), HongBaoMessageADBean::class.java) { view?.onMessageReceived(it) }

    /**
     * The answer is ignored; only a failure reaches the view.
     */
    fun onMessageSent(message: String) = post("api/hongbao/send", mapOf("msg" to message), HongBaoBean::class.java) {}

    /** Opens the envelope [id] (credited once); [onOpened] gets the id. */
    fun openHongBao(id: String?, onOpened: (String) -> Unit) =
        post("api/hongbao/open", mapOf("hongbao_id" to id), Any::class.java) { onOpened(id!!) }

    private fun <T> post(path: String, fields: Map<String, Any?>, type: Class<T>,
                         onFail: (RequestFailInfo) -> Unit = { view?.showError(it.msg) }, onData: (T) -> Unit) {
        // data?.let drops a null body without a word, so neither onData nor onFail runs for it.
        ApiClient.post(path, fields, type, RequestManagerFailKT<T>({ data -> data?.let(onData) }, onFail))
    }
}

/*
 * Single-method callback that receives a selected HongBaoBean.
 */
package unnamed;

import com.garrilix.common.bean.redenvelope.HongBaoBean;

public interface HongBaoClickListener {
    void onHongBaoSelected(HongBaoBean hongBaoBean);
}

/*
 * Checks that ReportHelper only asks the view to show forms. The channel authorization report
 * opens ocdbd_channelauthrpt with the channel id wrapped in the ChannelIdArray parameter, while an
 * empty id array or an empty string argument opens no form.
 */
package kd.occ.ocbase.business.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;

class ReportHelperTest {
	/**
	 * The model holds no record, and the view records each form it is asked to show so the tests
	 * can inspect them.
	 */
	private final PlainFormView view = new PlainFormView(new PlainDataModel(null));

	@Test
	void viewIsAskedToShowTheNamedReportWithItsParameters() {
		ReportHelper.showChannelAuthorizeRPT(view, 5L);
		FormShowParameter auth = view.getShownForms().get(0);
		assertEquals("ocdbd_channelauthrpt", auth.getFormId());
		assertArrayEquals(new Object[] { 5L }, (Object[]) auth.getCustomParams().get("ChannelIdArray"));
	}

	@Test
	void noIdOrNoTrackingNumberOpensNothing() {
		ReportHelper.showChannelRPT(view, new Object[0]);
		// The empty string in the second argument is expected to stop the logistic query report
		// from opening.
		ReportHelper.showLogisticQueryRPT(view, 5L, "", "555");
		assertTrue(view.getShownForms().isEmpty());
	}
}

/*
 * Applies add, modify and delete operations to push-initiator records that arrive as WAP_SP_INFO
 * objects. handle picks the operation from opType. getInitiator maps the record's fields onto an
 * Initiator keyed by PI_PREFIX plus the PI ID. A new PushInitiatorManager is created for each call
 * to store or update that Initiator, while a delete needs only the prefixed key.
 */
package cn.com.norverio.ppg.uniconf;

import cn.com.norverio.ppg.util.PushInitiatorManager;
import cn.com.norverio.wapgw.custom.ct.uniconf.UniConfHandler;
import cn.com.norverio.wapgw.custom.ct.uniconf.wapspinfo.WAP_SP_INFO;

import com.caltarex.ppg.dtd.Initiator;

public class Handler implements UniConfHandler  {

	private static final String PI_PREFIX = "CT.PI."; 
	
    /**
     * The cast happens before the switch, so a param that is not a WAP_SP_INFO throws
     * ClassCastException even when opType would be rejected.
     */
    public void handle(int opType, Object param) throws Exception {
    	WAP_SP_INFO dataObj = (WAP_SP_INFO)param;
    	// 1: add, 2: modify, 3: delete
    	switch (opType) {
			case 1 : addWapSp(dataObj); break;
			case 2 : modWapSp(dataObj); break;
			case 3 : delWapSp(dataObj); break;
			default : throw new UnsupportedOperationException("Invalid opType(" + opType + ")");
    	}
    }

    private void addWapSp(WAP_SP_INFO dataObj) throws Exception {
    	Initiator pi = getInitiator(dataObj);
    	new PushInitiatorManager().create(pi);
    }

    private void modWapSp(WAP_SP_INFO dataObj) throws Exception {
    	Initiator pi = getInitiator(dataObj);
    	new PushInitiatorManager().update(pi);
    }

    private void delWapSp(WAP_SP_INFO dataObj) throws Exception {
    	new PushInitiatorManager().delete(PI_PREFIX + dataObj.getPiID());
    }
    
    /**
     * The Initiator ID carries the prefix while the account is the bare PI ID: piID "1001" gives
     * ID "CT.PI.1001" and account "1001", and delWapSp deletes by that same ID.
     */
    private Initiator getInitiator(WAP_SP_INFO dataObj) {
    	Initiator pi = new Initiator(PI_PREFIX + dataObj.getPiID());
    	
    	pi.setAccount(dataObj.getPiID());
    	pi.setPassword(dataObj.getPassword());
    	pi.setAddress(dataObj.getPiIP());
    	if (dataObj.getIsGroup() == 1) {
    		pi.setMultiReceiverAllowed(true);
    	} else {
    		pi.setMultiReceiverAllowed(false);
    	}
    	pi.setMaxReceiver(dataObj.getMaxReceiver());    	
    	pi.setVolumeLimit(dataObj.getMaxVolumn());
    	pi.setRequestRateLimit(dataObj.getMaxNumber());
    	pi.setMaxPriority(dataObj.getPushPriority());
    	// Push method 0 disallows each bearer index from 0 to 16 except 2 and 14; any other method
    	// disallows only 2 and 14, so the two branches clear complementary sets within that range.
    	if (dataObj.getPushMethod() == 0) {
    		for (int i = 0; i < 17; i++) {
    			if (i != 2 && i != 14) {
    				pi.setBearerAllowed(i, false);
    			}	
    		}
    	} else {
    		pi.setBearerAllowed(2, false);
    		pi.setBearerAllowed(14, false);    		
    	}
    	if (dataObj.getConfirmedPush() == 1) {
    		pi.setDeliveryMethodAllowed(0, true);
    	} else {
    		pi.setDeliveryMethodAllowed(0, false);    		
    	}
    	if (dataObj.getUnconfirmedPush() == 1) {
    		pi.setDeliveryMethodAllowed(2, true);
    	} else {
    		pi.setDeliveryMethodAllowed(2, false); 
    	}
    	if (dataObj.getIsInBWL() == 1) {
    		pi.setEnabled(true);    		
    	} else {
    		pi.setEnabled(false);
    	}
    	// This mapping is inverted: forwarding is required when getSpAccessSag returns 0 and not
    	// required for any other value, unlike the flags above, which are on only for exactly 1.
    	if (dataObj.getSpAccessSag() == 0) {
    		pi.setForwardedRequired(true);
    	} else {
    		pi.setForwardedRequired(false);
    	}
    	pi.setForwardedGateway(dataObj.getSagId());
    	pi.setCreateTime(dataObj.getCreateTime());
      
    	return pi;
    }
    
	public boolean getHidden() {
		return false;
	}
}

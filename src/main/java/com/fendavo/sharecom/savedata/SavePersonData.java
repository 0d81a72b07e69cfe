/*
 * Static fields hold group-member selection state between calls.
 */
package com.fendavo.sharecom.savedata;

import com.fendavo.sharecom.view.msg.model.ContactItem;

import java.util.Map;
import java.util.Set;

public class SavePersonData
{
    /**
     * The constants flag whether members are being added or removed.
     */
    public static final int CONTINUE_ADD_GROUP_MEMBER = 1;
    public static final int DEL_GROUP_MEMBER = 2;
    /**管理群组时，群组的成员选择store*/
    public static Map<String,ContactItem> selectMap = null;
    /**群组的成员集合*/
    public static Set<String> memberAlreadyIdSet = null;
}

// Stand-in for the Alibaba IM SDK (not served by any registry): a contact record.
package com.alibaba.mobileim.lib.model.contact;

public class Contact {
}

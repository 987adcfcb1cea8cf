// Stand-in for UpdateResponse of the Umeng update SDK (not served by any registry): the update
// found, which the app only hands back to showUpdateDialog. The stand-in never finds one.
package com.umeng.update;

public class UpdateResponse {
}

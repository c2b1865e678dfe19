/*
 * What the host does when the game asks to finish, in place of finishing the activity.
 */
package org.elroro.cocos3.lib;

public interface IOnGameManagerActivityCall {
    void onFinish();
}

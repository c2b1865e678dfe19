/*
 * Stand-in for the Cocos2d-x Spine engine's SpineHeadEntity (org.cocos2dx.iklib, not served): one
 * head image handed to the engine with a play event; the project only passes lists of them on.
 */
package org.cocos2dx.iklib;

public class SpineHeadEntity {
}

/*
 * Delivery choice for an admin notification: in-app, push, or both.
 */
package com.garladex.ui.screens.admin

enum class NotifyType { IN_APP, PUSH, BOTH }

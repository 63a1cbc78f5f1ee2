package com.obvivik.parkingmanager.entity

import java.io.Serializable

/**
 * One cell of the management menu. The adapter picks the icon and the fragment the action by name.
 */
class ManageEntity(var name: String) : Serializable

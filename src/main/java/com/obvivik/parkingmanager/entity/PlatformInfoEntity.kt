package com.obvivik.parkingmanager.entity

import java.io.Serializable

/**
 * Platform configuration from getPlatformInfo. No screen reads any of its fields.
 */
class PlatformInfoEntity : Serializable

package com.dratetia.support.groundhog

/**
 * Server API of the groundhog engine; the engine declares no request yet.
 */
interface Api

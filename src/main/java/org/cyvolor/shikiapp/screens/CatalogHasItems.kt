/*
 * Reports whether a count is positive, so zero or negative sizes give false.
 */
package org.cyvolor.shikiapp.screens

class CatalogHasItems {
    suspend operator fun invoke(size: Int): Boolean {
        return size > 0
    }
}

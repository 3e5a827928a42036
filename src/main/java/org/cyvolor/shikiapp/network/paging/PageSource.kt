/*
 * Adapts a suspend function that fetches one numbered page into a Paging 3 flow. pager builds a
 * Pager whose factory creates a fresh PageSource each time paging needs one. That PageSource calls
 * the function with the page number and derives the neighbouring keys from the result size.
 */
package org.cyvolor.shikiapp.network.paging

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.CancellationException

const val PAGE_SIZE = 20

/** Pages of an API list, numbered from 1; a page shorter than [PAGE_SIZE] is the last. */
class PageSource<T : Any>(private val load: suspend (page: Int) -> List<T>) : PagingSource<Int, T>() {
    /**
     * Returning null sends a refresh back to key null, which load treats as page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val page = params.key ?: 1
        return try {
            val items = load(page)
            // Page 1 with 20 items gives prev null and next 2; page 3 with 7 items gives prev 2
            // and next null.
            LoadResult.Page(items, if (page == 1) null else page - 1, if (items.size < PAGE_SIZE) null else page + 1)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}

/**
 * load never reads params.loadSize, so the lambda alone decides how many items each page returns.
 */
fun <T : Any> pager(load: suspend (page: Int) -> List<T>) =
    Pager(PagingConfig(PAGE_SIZE, initialLoadSize = PAGE_SIZE, enablePlaceholders = false)) { PageSource(load) }.flow

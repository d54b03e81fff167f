/*
 * Wraps a flow of strings and hands each collection to a PackageDirMapCollector built around the
 * downstream collector and the file system.
 */
package ai.grazie.code.features.java.completion.context

import ai.grazie.code.files.model.FileSystemProvider

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PackageDirMapFlow(private val flow: Flow<String>, private val fs: FileSystemProvider.ReadOnly<Any?>): Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Each collect call collects the source flow anew.
        flow.collect(PackageDirMapCollector(collector, fs))
    }
}

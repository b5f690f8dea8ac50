package ph.melvilin.hris.employee.ui.ess

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.data.api.DocumentCategoryDto
import ph.melvilin.hris.employee.data.api.EmployeeDocumentDto

/**
 * All state is held in caller-owned holders passed in here, so edits made in the form outlive this
 * item and show up in the caller.
 */
private class UploadSectionItem(
    private val uploading: MutableState<Boolean>,
    private val pickFiles: ManagedActivityResultLauncher<String, List<Uri>>,
    private val uploadTitle: MutableState<String>,
    private val uploadDescription: MutableState<String>,
    private val categories: MutableState<List<DocumentCategoryDto>>,
    private val categoryId: MutableIntState,
    private val pickedUris: MutableState<List<Uri>>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val uploadBusy: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val docs: MutableState<List<EmployeeDocumentDto>>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        with(item) {
            // uploading switches between the single "Upload document" button and the full form.
            if (!uploading.value) {
                Button(
                    onClick = { uploading.value = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                ) {
                    Text("Upload document")
                }
            } else {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text("New upload", style = MaterialTheme.typography.titleSmall)
                    OutlinedTextField(
                        value = uploadTitle.value,
                        onValueChange = { uploadTitle.value = it },
                        label = { Text("Title *") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = uploadDescription.value,
                        onValueChange = { uploadDescription.value = it },
                        label = { Text("Description *") },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 2,
                    )
                    // The category chips show only once categories are non-empty; until then
                    // categoryId keeps whatever value it already holds.
                    if (categories.value.isNotEmpty()) {
                        Text("Category", style = MaterialTheme.typography.labelLarge)
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            CategoryChips(categories.value, categoryId)
                        }
                    }
                    OutlinedButton(onClick = { pickFiles.launch("*/*") }) {
                        PickedFilesLabel(pickedUris.value)
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // uploadBusy is set before the coroutine starts, so the button disables on
                        // this frame and a second tap cannot launch a parallel upload.
                        Button(
                            onClick = {
                                uploadBusy.value = true
                                scope.launch {
                                    UploadFilesBlock(
                                        pickedUris = pickedUris,
                                        context = context,
                                        categoryId = categoryId,
                                        uploadDescription = uploadDescription,
                                        uploadTitle = uploadTitle,
                                        status = status,
                                        uploading = uploading,
                                        docs = docs,
                                        uploadBusy = uploadBusy
                                    )()
                                }
                            },
                            enabled = !uploadBusy.value &&
                                uploadTitle.value.isNotBlank() &&
                                pickedUris.value.isNotEmpty(),
                        ) {
                            UploadButtonLabel(uploadBusy.value)
                        }
                        // Cancel hides the form and drops the picked files but keeps title,
                        // description and category, so reopening the form shows them again. It is
                        // disabled while an upload runs so the picked files are not cleared under
                        // it.
                        OutlinedButton(
                            onClick = {
                                uploading.value = false
                                pickedUris.value = emptyList()
                            },
                            enabled = !uploadBusy.value,
                        ) {
                            Text("Cancel")
                        }
                    }
                }
            }
        }
    }
}

package ph.melvilin.hris.employee.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import ph.melvilin.hris.employee.face.FaceCaptureResult
import ph.melvilin.hris.employee.ui.components.FaceCapturePanel

/** Live face scan (blink, head turn) whose template is stored as the account's face. */
@Composable
fun FaceEnrollScreen(
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var capture by remember { mutableStateOf<FaceCaptureResult?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Enroll your face", style = MaterialTheme.typography.headlineSmall)
        FaceCapturePanel(
            Modifier
                .fillMaxWidth()
                .height(360.dp),
        ) { capture = it }
        Text(
            "By submitting, you agree that HR stores a template of your face to sign you in and to check your time punches.",
            style = MaterialTheme.typography.bodySmall,
        )
        message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = {
                val result = capture ?: return@Button
                loading.value = true
                scope.launch { faceEnrollSubmit(result, onDone, error, message, loading) }
            },
            enabled = capture != null && !loading.value,
            modifier = Modifier.fillMaxWidth(),
        ) { FaceEnrollButtonLabel(loading) }
    }
}

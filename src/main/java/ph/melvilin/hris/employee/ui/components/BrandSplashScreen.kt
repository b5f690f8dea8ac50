/*
 * Draws a fixed, full-screen splash: a vertical gradient background with a centred column holding
 * a white circular badge with the seal image, three lines of title text and a small spinning
 * indicator. It takes no parameters and keeps no state, and its colours are local values that no
 * other screen shares.
 */
package ph.melvilin.hris.employee.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ph.melvilin.hris.employee.R

/**
 * Full-screen branded splash with the municipal seal, titles and a loading indicator.
 */
@Composable
fun BrandSplashScreen() {
    // Colours are defined here rather than read from MaterialTheme, so the splash looks the same
    // under any theme; only the two lower text lines read theme typography.
    val brandBlue = Color(0xFF0B2A6B)
    val brandAccent = Color(0xFF2563EB)
    val brandGold = Color(0xFFF5B417)
    // White at 75% opacity marks the last line as secondary text against the dark background.
    val mutedTint = Color.White.copy(alpha = 0.75f)

    // The gradient starts and ends with brandBlue and has a second blue in the middle, spread
    // evenly from top to bottom.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(brandBlue, Color(0xFF081F4F), brandBlue),
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The 32dp padding keeps the column off the screen edges, and the Box centring plus
        // Arrangement.Center keep the whole stack in the middle of the screen.
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Modifier order matters here: the white background comes after clip, so the fill
            // takes the circle shape, and the shadow uses the same CircleShape so it follows the
            // circle's outline.
            Box(
                modifier = Modifier
                    .size(200.dp)
                    .shadow(16.dp, CircleShape)
                    .clip(CircleShape)
                    .background(Color.White),
                contentAlignment = Alignment.Center,
            ) {
                // A 176dp size minus 8dp padding on each side leaves a 160dp area inside the 200dp
                // circle, and ContentScale.Fit keeps the whole seal visible without cropping;
                // screen readers announce the contentDescription.
                Image(
                    painter = painterResource(id = R.drawable.melvilin_seal),
                    contentDescription = "Official seal of Bayan ng Melvilin",
                    modifier = Modifier
                        .size(176.dp)
                        .padding(8.dp),
                    contentScale = ContentScale.Fit,
                )
            }

            // Spacer heights of 28, 6, 4 and 36 dp keep the three title lines close together and
            // set the spinner apart from them.
            Spacer(Modifier.height(28.dp))
            // The main title sets its size and weight directly, while the next two lines start
            // from theme styles and override colour and weight.
            Text(
                text = "Melvilin HRIS",
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = "Municipality of Melvilin",
                style = MaterialTheme.typography.titleMedium,
                color = brandGold,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = "Human Resource Information System",
                style = MaterialTheme.typography.bodyMedium,
                color = mutedTint,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(36.dp))
            // No progress value is passed, so this is the indeterminate form, which spins until
            // the splash is removed; the faint white track keeps it visible on the dark
            // background.
            CircularProgressIndicator(
                modifier = Modifier.size(28.dp),
                strokeWidth = 3.dp,
                color = brandAccent,
                trackColor = Color.White.copy(alpha = 0.2f),
            )
        }
    }
}

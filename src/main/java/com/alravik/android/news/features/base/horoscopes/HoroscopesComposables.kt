/*
 * Draws a horoscopes promo card for a news section list using Jetpack Compose. The colors and text
 * styles are top-level values. HoroscopesTheme picks the light or dark palette and passes it to
 * MaterialTheme, and HoroscopesCard then reads surface, onSurface, primary and onPrimary from
 * whichever palette is active. HoroscopesModule is the wrapper that applies the theme, because the
 * card itself sets no palette. The button records an analytics tap and passes the horoscopes URL
 * to the listener, which may be null.
 */
package com.alravik.android.news.features.base.horoscopes

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alravik.android.news.core.ui.design.unifySans
import com.alravik.android.news.core.ui.design.unifySerif
import com.alravik.android.news.features.base.analytics.AnalyticsUtility
import com.alravik.android.news.features.base.news.SectionNewsListFragment
import com.alravik.android.news.R

/**
 * Each color gives its red, green and blue channels as 0–255 integers, so every one is fully
 * opaque.
 */
val LightPurple = Color(170, 80, 230)
val Purple = Color(138, 50, 163)
val DarkPurple = Color(105, 20, 100)
val LightGray = Color(240, 239, 235)
val Gray = Color(159, 159, 159)
val Gray2 = Color(48, 48, 48)
val CardBg = Color(26, 26, 26)
val LightBlack = Color(38, 38, 54)

/**
 * Light palette fields that are not named here, such as background and error, keep the lightColors
 * defaults.
 */
val HoroscopesLightColors = lightColors(
    primary = Purple,
    secondary = DarkPurple,
    surface = Color.White,
    onPrimary = Color.White,
    onBackground = Gray2,
    onSurface = LightBlack
)

/**
 * CardBg becomes the surface color, and the card uses surface as its background in dark mode.
 */
val HoroscopesDarkColors = darkColors(
    primary = Purple,
    secondary = Color.White,
    surface = CardBg,
    onPrimary = Color.White,
    onBackground = Gray,
    onSurface = Color.White
)

/**
 * None of these styles sets a color. The card adds one with copy() or a color argument, so the
 * text follows the active palette.
 */
val HoroscopesHeader = TextStyle(
    fontFamily = unifySans,
    fontWeight = FontWeight(600),
    fontSize = 22.sp,
    lineHeight = 26.sp
)

val HoroscopesSubheader = TextStyle(
    fontFamily = unifySans,
    fontSize = 12.sp,
    lineHeight = 16.sp
)

val HoroscopesTitle = TextStyle(
    fontFamily = unifySerif,
    fontWeight = FontWeight(700),
    fontSize = 20.sp,
    lineHeight = 24.sp
)

val HoroscopesDetail = TextStyle(
    fontFamily = unifySans,
    fontWeight = FontWeight(400),
    fontSize = 12.sp,
    lineHeight = 16.sp
)

val HoroscopesButton = TextStyle(
    fontFamily = unifySans,
    fontWeight = FontWeight(600),
    fontSize = 15.sp,
    lineHeight = 16.sp
)

@Composable
fun HoroscopesTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable() () -> Unit
) {
    // darkTheme defaults to the system setting, so the dark preview's uiMode is what switches it
    // to the dark palette.
    val colors = if (darkTheme) {
        HoroscopesDarkColors
    } else {
        HoroscopesLightColors
    }

    MaterialTheme(
        colors = colors,
        content = content
    )
}

@Composable
fun HoroscopesModule(
    modulePosition: Int,
    newsListClickListener: SectionNewsListFragment.SectionNewsListClickListener?
) {
    // Without this wrapper, the card's MaterialTheme.colors lookups would return the host screen's
    // theme instead of the horoscope palette.
    HoroscopesTheme {
        HoroscopesCard(modulePosition, newsListClickListener)
    }
}

@Composable
fun HoroscopesCard(
    modulePosition: Int,
    newsListClickListener: SectionNewsListFragment.SectionNewsListClickListener?
) {
    // This outer padding leaves a 2dp gap at each side and 4dp above and below, separating the
    // card from neighbouring list modules.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 2.dp, vertical = 4.dp),
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 2.dp
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 24.dp)
            ) {
                // Because remember is keyed on the context, the position and the listener, a new
                // click lambda is built only when one of them changes, not on every recomposition.
                val context = LocalContext.current
                // Tracks the tap (1-based position) and opens the horoscopes page
                val onClick: () -> Unit = remember(context, modulePosition, newsListClickListener) {
                    {
                        // For example, the card at list position 2 is reported as position 3.
                        AnalyticsUtility.gaModuleArticleTap(
                            context,
                            "Horoscopes",
                            null,
                            modulePosition + 1
                        )
                        // With a null listener the safe call is skipped, so the tap is logged but
                        // no page opens.
                        newsListClickListener?.onHoroscopesClicked(context.getString(R.string.section_horoscopes_url))
                    }
                }
                // The column is capped at 278dp and centred, so on a wide card the content stays
                // narrow with equal margins. On a narrower card it takes the full inner width.
                Column(
                    modifier = Modifier
                        .widthIn(max = 278.dp)
                        .align(Alignment.Center),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(id = R.string.section_horoscopes_card_title),
                        modifier = Modifier.fillMaxWidth(),
                        style = HoroscopesTitle.copy(color = MaterialTheme.colors.onSurface)
                    )

                    Spacer(modifier = Modifier.height(10.dp))

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Both children are weighted, so the row is split 55/45. A 278dp column
                        // gives the text about 153dp and the image about 125dp, with the image
                        // height fixed at 138dp.
                        Text(
                            text = stringResource(id = R.string.section_horoscopes_card_detail),
                            modifier = Modifier.weight(0.55f),
                            style = HoroscopesDetail.copy(color = MaterialTheme.colors.onSurface)
                        )

                        // A null contentDescription means accessibility services skip the picture.
                        Image(
                            painter = painterResource(R.drawable.horoscopes_reader),
                            modifier = Modifier
                                .weight(0.45f)
                                .height(138.dp),
                            contentDescription = null
                        )
                    }

                    Spacer(modifier = Modifier.height(10.dp))

                    // The button takes its fill from primary, so it is Purple in both palettes.
                    Button(
                        onClick = onClick,
                        shape = RoundedCornerShape(22.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = MaterialTheme.colors.primary
                        ),
                        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 14.dp)
                    ) {
                        // The color argument overrides any color in the style. copy(alpha = 1f)
                        // makes the label fully opaque whatever alpha onPrimary carries.
                        Text(
                            text = stringResource(id = R.string.section_horoscopes_card_button),
                            style = HoroscopesButton,
                            color = MaterialTheme.colors.onPrimary.copy(alpha = 1f),
                            modifier = Modifier
                                .wrapContentHeight()
                        )
                    }
                }
            }
        }
    }
}

/**
 * The previews pass position 0 and a null listener, so the button does not navigate.
 */
@Preview(showSystemUi = false, showBackground = true)
@Composable
fun HoroscopesCardPreviewLight() {
    HoroscopesTheme {
        HoroscopesCard(0, null)
    }
}

/**
 * UI_MODE_NIGHT_YES makes isSystemInDarkTheme return true, so HoroscopesTheme picks
 * HoroscopesDarkColors.
 */
@Preview(showSystemUi = false, showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun HoroscopesCardPreviewDark() {
    HoroscopesTheme {
        HoroscopesCard(0, null)
    }
}
